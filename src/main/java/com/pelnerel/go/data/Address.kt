/*
 * Holds one saved address with contact name, phone, detail text and a default flag.
 */
package com.pelnerel.go.data

data class Address(
    val id: String,
    val name: String,
    val phone: String,
    val detail: String,
    val isDefault: Boolean
)
