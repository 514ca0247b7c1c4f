/*
 * Decodes an alarm attachment upload message body from a Netty buffer in the constructor; getBody
 * then returns that already-filled AlarmUploadMessage.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadMessage;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

// 信息格式
// 起始字节 字段 数据类型
// 0 文件名称长度 BYTE m
// 1 文件名称 STRING
// m+1 文件类型 BYTE
// m+2 文件大小 DWORD
public class DeAlarmUploadMessage extends AbstractDeCodeBody{

	AlarmUploadMessage uploadMessage=new AlarmUploadMessage();
	public DeAlarmUploadMessage(ByteBuf in) {
		// The reads must keep this order, since the name length read here decides how much the
		// name read consumes before type and size.
		int fileNameLen=CoderUtil.getByte(in);
		uploadMessage.setFileName(CoderUtil.getGBKString(in,fileNameLen) );
		uploadMessage.setFileType(CoderUtil.getByte(in));
		uploadMessage.setFileSize(CoderUtil.getInt(in));
	}

	@Override
	public T808MsgBody getBody() {
		return uploadMessage;
	}

}
