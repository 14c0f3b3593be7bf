/*
 * Groups the package name, purchase token and product IDs that validatePurchase takes; resourceId
 * is nullable.
 */
package se.synenia.domain.model

data class PurchaseValidationParams(
    val packageName: String,
    val purchaseToken: String,
    val productIds: List<String>,
    val resourceId: String?,
)
