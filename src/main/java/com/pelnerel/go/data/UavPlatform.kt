package com.pelnerel.go.data

/** 无人机整机平台：id 为平台 IRI（Product.uavPlatformIri），label 为展示名。 */
data class UavPlatform(val id: String, val label: String)
