package app.core

/** A measurement of the Vigo SDK: results of one kind add up and are written into a message buffer. */
interface Measurement {

    interface Listener {
        fun toCallback(): Callback

        fun add(other: Listener)
    }
}
