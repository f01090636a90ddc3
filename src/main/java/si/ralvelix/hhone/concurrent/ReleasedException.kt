/*
 * Checked exception that LinkedSkippableQueue's add and take throw once the queue is released;
 * every constructor just passes its arguments to Exception.
 */
package si.ralvelix.hhone.concurrent

class ReleasedException : Exception {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?,
                cause: Throwable?,
                enableSuppression: Boolean,
                writableStackTrace: Boolean) : super(message, cause, enableSuppression, writableStackTrace)
}
