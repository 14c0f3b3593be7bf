/*
 * User profile fields that default to empty or null. isValid is true once any of accountId, email,
 * telephone, firstname or surname is non-empty, and ignores the two nullable fields.
 */
package se.synenia.domain.model

data class User(
    val accountId: String = "",
    val customerNumber: String? = null,
    val email: String = "",
    val telephone: String = "",
    val firstname: String = "",
    val surname: String = "",
    val marketingCloudSubscriberKey: String? = null
) {
    fun isValid(): Boolean {
        return accountId.isNotEmpty() ||
               email.isNotEmpty() ||
               telephone.isNotEmpty() ||
               firstname.isNotEmpty() ||
               surname.isNotEmpty()
    }
}
