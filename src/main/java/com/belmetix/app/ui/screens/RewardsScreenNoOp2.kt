/*
 * A private singleton callback that ignores every invocation entirely.
 */
package com.belmetix.app.ui.screens

private data object RewardsScreenNoOp2 : () -> Unit {
    override fun invoke() = Unit
}
