/*
 * Decoder for messages with no body; getBody returns null, so callers must handle a null body.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;

public class DeNobodyMsg extends AbstractDeCodeBody{

	@Override
	public T808MsgBody getBody() {
		return null;
	}

}
