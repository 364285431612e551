package app.calendar.model2

import android.net.Uri

/**
     * メールアドレス情報
     *
     * @property contactId
     * @property email
     * @property displayName
     * @property photoUri
     * @property type
     * @property enabled
     */
    data class EmailAddressInfo(
        var contactId: Int? = null,
        val email: String,
        var displayName: String?,
        var photoUri: Uri?,
        val type: Int = 1,
        val enabled: Boolean = true
    ) {

        companion object {

            const val PREVIEW_LIMIT = 8
        }

        /**
         * Returns only the address, so string templates and joins over these objects show emails
         * without the other fields.
         */
        override fun toString() = email
    }
