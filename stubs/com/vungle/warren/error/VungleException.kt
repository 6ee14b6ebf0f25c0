// Stand-in for the Vungle SDK (com.vungle.warren.error): only what the adapter calls.
package com.vungle.warren.error

class VungleException(val exceptionCode: Int) : Exception("Vungle error code $exceptionCode")
