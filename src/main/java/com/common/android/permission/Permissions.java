/*
 * Package-private enum with three states: granted, denied, or not found.
 */
package com.common.android.permission;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
