package com.torrora.android.sdk.bean

class QGRoleInfo {
    var roleId = ""
    var roleName = ""
    var roleLevel = ""
    var serverId = ""
    var serverName = ""
    var vipLevel = ""

    /** The role's fields for a server request, with one more field. */
    fun fields(key: String, value: Any?): Map<String, Any?> = mapOf(
        key to value, "roleId" to roleId, "roleName" to roleName, "roleLevel" to roleLevel,
        "serverId" to serverId, "serverName" to serverName, "vipLevel" to vipLevel
    )
}
