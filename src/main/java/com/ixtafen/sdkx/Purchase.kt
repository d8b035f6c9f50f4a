package com.ixtafen.sdkx

/**
 * A purchase as the SDK reports it; the code that uses it only imports the type.
 */
class Purchase
