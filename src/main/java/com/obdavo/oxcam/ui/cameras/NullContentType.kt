package com.obdavo.oxcam.ui.cameras

// Default content type for lazy list items: no type.
object NullContentType : (@JvmSuppressWildcards Any?) -> Any? {

    /**
     * Every item maps to null, so all items share one content type.
     */
    override fun invoke(unused: Any?): Any? {
        return null
    }
}
