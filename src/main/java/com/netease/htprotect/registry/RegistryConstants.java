/*
 * Declares no fields or methods, only the implicit constructor.
 */
package com.netease.htprotect.registry;

public final class RegistryConstants {
}
