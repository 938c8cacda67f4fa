package com.pelnerel.go.data

/** 图谱节点类型 */
enum class NodeType { PRODUCT, COMPONENT, ENTERPRISE, FIRMWARE }
