package com.torverex.qmlm.response;

public class ListListResult {
}
