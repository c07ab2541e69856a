package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

/**
 * A reply that carries only code and message.
 */
public class BaseResponse extends BaseEntity {
}
