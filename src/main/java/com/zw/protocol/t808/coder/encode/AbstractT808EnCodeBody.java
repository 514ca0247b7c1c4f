/*
 * Base type for encoders that write a message body into a Netty ByteBuf.
 */
package com.zw.protocol.t808.coder.encode;

import io.netty.buffer.ByteBuf;

public abstract class AbstractT808EnCodeBody {

	public abstract ByteBuf getBuf();

	
}
