/*
 * Decodes an alarm upload finish body in the constructor: a name-length byte, the GBK file name of
 * that length, a file-type byte and an int file size, read in that order. getBody returns the
 * result.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinish;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

public class DeAlarmUploadFinish extends AbstractDeCodeBody{

	AlarmUploadFinish finish=null;
	public DeAlarmUploadFinish(ByteBuf in) {
		finish=new AlarmUploadFinish();
		int fileNameLen=CoderUtil.getByte(in);
		finish.setFileName(CoderUtil.getGBKString(in, fileNameLen));
		finish.setFileType(CoderUtil.getByte(in));
		finish.setFileSize(CoderUtil.getInt(in));
	}

	@Override
	public T808MsgBody getBody() {
		return finish;
	}

}
