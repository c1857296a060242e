package com.welnovan.jungkookwallpapers.models

// variables with same names of web service's response so don't change them
class ResponseMsg{
    /**
     * All four fields start as null until a response fills them.
     */
    var Status:String? = null
    var Message:String? = null
    var Data:String? = null
    var ExceptionDetails:String? = null
}
