package com.teltevo.talleralpha.utility;

import com.teltevo.talleralpha.application.GlobalContext;

public class PermissionUser {

    /**
     * Whether the signed-in user's permissions hold the key.
     */
    public static boolean isPermission(String key) {
        return GlobalContext.getInstance().getPermissions().contains(key);
    }
}
