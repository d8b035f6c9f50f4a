/*
 * Gives Gson a TypeToken for AdOptions, to use wherever a Type is needed.
 */
package com.ixtafen.lib.ad.manager

import com.google.gson.reflect.TypeToken

import options.AdOptions

class AdOptionsTypeToken : TypeToken<AdOptions>()
