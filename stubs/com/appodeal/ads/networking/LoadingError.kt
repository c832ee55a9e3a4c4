// Stand-in for the outside ad SDK's loading error (that SDK can't be had here).
package com.appodeal.ads.networking

enum class LoadingError { NoFill, InternalError, TimeoutError, ConnectionError, IncorrectAdunit, IncorrectCreative }
