package com.velrotor.reader.base.model.config

data class Region(
        val id: Int,
        val selectedTime: Long)
{
    /**
     * Regions built here get selectedTime 0. Title and imageUrl are body properties, so the data
     * class copy() does not carry them over.
     */
    constructor(id: Int, title: String, url: String) : this(id, 0) {
        this.title = title
        this.imageUrl = url
    }

    var title: String = ""
        internal set
    var imageUrl: String = ""
        internal set


    /**
     * Equality looks at id only, so two regions with different selectedTime or title are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Region && this.id == other.id
    }

    // Regions are equal by id alone, so the hash must depend on the id only
    override fun hashCode(): Int {
        return id
    }

    /**
     * Gives the title, which is empty for regions made with the primary constructor.
     */
    override fun toString(): String {
        return title
    }
}
