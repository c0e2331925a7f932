/*
 * Supplies an empty click callback for places that need one.
 */
package com.belmetix.app.ui.screens

internal fun inviteScreenNoOpAction(): () -> Unit = {}
