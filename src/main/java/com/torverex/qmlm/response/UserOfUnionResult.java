package com.torverex.qmlm.response;

public class UserOfUnionResult {
}
