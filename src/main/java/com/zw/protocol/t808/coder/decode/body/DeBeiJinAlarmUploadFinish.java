/*
 * Decodes an upload finish body variant in the constructor: a 7-width BCD file id stored as the
 * file name, then a status byte.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinish;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

public class DeBeiJinAlarmUploadFinish extends AbstractDeCodeBody{

	AlarmUploadFinish finish=new AlarmUploadFinish();
	public DeBeiJinAlarmUploadFinish(ByteBuf in) {
		String fileId=CoderUtil.getBcdString(in, 7);
		finish.setFileName(fileId);
		finish.setStatus(CoderUtil.getByte(in));
		// Skipping these 10 bytes moves the reader index past the whole body, although their
		// contents are never stored.
		in.skipBytes(10);
	}

	@Override
	public T808MsgBody getBody() {
		return finish;
	}

}
