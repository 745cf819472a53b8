/*
 * Describes the PIN prompt that is showing, if any: what it is for, its texts, the first entry of
 * a create-and-confirm pair, the last error, and a counter that bumps on each failed attempt.
 * PinFlowState() with its defaults means no prompt.
 */
package com.example.ui.viewmodel

enum class PinPurpose {
    NONE,
    UNLOCK_LOCKED_TAB,
    UNLOCK_PLAYER_SCREEN,
    CREATE_PIN,
    CHANGE_PIN_VERIFY_CURRENT,
    CHANGE_PIN_NEW,
    DISABLE_PIN_VERIFY
}

data class PinFlowState(
    val purpose: PinPurpose = PinPurpose.NONE,
    val title: String = "",
    val subtitle: String = "",
    val firstEnteredPin: String? = null,
    val errorMessage: String? = null,
    val shakeTrigger: Int = 0
)
