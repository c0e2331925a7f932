/*
 * Pop-up option that also removes the target destination itself from the back stack.
 */
package com.belmetix.app.ui

import androidx.navigation.PopUpToBuilder

internal val PopUpToInclusive: PopUpToBuilder.() -> Unit = { inclusive = true }
