package io.github.talrolix.femto.data.voice

/** Where a voice query stands. */
sealed interface VoiceState {
    /** Not listening; no query yet. */
    data object Idle : VoiceState

    /** The recogniser is listening. */
    data object Listening : VoiceState

    /** The recognised query. */
    data class Result(val text: String) : VoiceState

    /** Recognition ended without a query. */
    sealed interface Error : VoiceState {
        /** Nothing recognisable was heard. */
        data object NoMatch : Error

        /** The recogniser's network or server failed. */
        data object Network : Error

        /** Any other recogniser failure. */
        data object Generic : Error
    }
}
