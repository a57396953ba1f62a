package com.beltavia.demo

// Broadcast details passed to MainActivity through its intent
var  des :String = ""
/**
 * Each MainActivity onCreate overwrites these; they stay empty until then.
 */
var date : String=""
var location : String=""
var broadcastTitle : String = ""
