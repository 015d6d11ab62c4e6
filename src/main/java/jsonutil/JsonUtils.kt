package jsonutil

typealias JsonUtils = json.JsonUtil
