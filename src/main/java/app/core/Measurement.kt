package app.core

/** A measurement of the Vigo SDK: results of one kind add up and are written into a message buffer. */
class Measurement {
    @JvmField
    var listener: Listener? = null

    interface Listener {
        fun toCallback(): Callback

        fun add(other: Listener)
    }

    companion object {
        @JvmStatic
        fun obtain() = Measurement()
    }
}
