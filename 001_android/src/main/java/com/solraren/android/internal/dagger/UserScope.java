package com.solraren.android.internal.dagger;

import javax.inject.Scope;

/**
 * Scope used for user logging session
 */
@Scope
public @interface UserScope {
}
