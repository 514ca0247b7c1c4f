/*
 * Decodes an alarm attachment information message body from a Netty buffer into an AlarmEncosure,
 * picking a field layout from the protocol type given to the constructor. Each layout reads fields
 * in wire order: a device id, an identification number, a 32-width GBK alarm number, a type byte,
 * an attachment count byte, and then that many attachment records. The layouts differ in their
 * field widths, in how the device id is decoded and in whether each record carries a file-type
 * byte. All decoding happens in the constructor, and getBody only returns the object built there.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.streamingmedia.AlarmEncosure;
import com.zw.common.domain.t808.streamingmedia.Encosure;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警附件信息消息
 * 
 *
 */
public class DeAlarmEncosure extends AbstractDeCodeBody{

	/**报警附件信息消息*/
	AlarmEncosure alarmEncosure;
	public DeAlarmEncosure(ByteBuf in,JttProtocolTypeEnum protocolType) {
		
		// Any protocol type not listed here uses the default layout. Every branch assigns
		// alarmEncosure, so getBody does not return null after construction.
		switch (protocolType) {
		case ZHONG_WEI_2019:
			getAlarmEncosureByZhongWei(in);
			break;
		case HEI_LONG_JIANG_2019:
			getAlarmEncosureByHeiLongJiang(in);
			break;
		case GUANG_DONG_2019:
			getAlarmEncosureByGuangZhou(in);
			break;
		case SI_CHUAN_2019:
			getAlarmEncosureBySiChuan2019(in);
			break;	
		default:
			getAlarmEncosure(in);
			break;
		}
	}

	/**
	 * Layout for GUANG_DONG_2019: a 30-width GBK device id and a 40-width BCD identification
	 * number, with attachment records that have no file-type byte.
	 */
	private void getAlarmEncosureByGuangZhou(ByteBuf in) {
		alarmEncosure=new AlarmEncosure();
		alarmEncosure.setDeviceId(CoderUtil.getGBKString(in,30));
		alarmEncosure.setIdentificationNo(CoderUtil.getBcdString(in, 40));
		alarmEncosure.setAlarmNumber(CoderUtil.getGBKString(in, 32));
		alarmEncosure.setType(CoderUtil.getByte(in));
		alarmEncosure.setEncosureSize(CoderUtil.getByte(in));
		Encosure encosure=null;
		List<Encosure> encosures=new ArrayList<Encosure>();
		// The count is the single byte read just above, and a count of zero leaves an empty list,
		// not null. Records are read back to back, so with a count of 2 a wrong name length in the
		// first record misaligns the whole second record.
		for(int i=0;i<alarmEncosure.getEncosureSize();i++) {
			encosure=new Encosure();
			int fileNameLen=CoderUtil.getByte(in);
			encosure.setFileName(CoderUtil.getGBKString(in,fileNameLen));
			encosure.setFileSize(CoderUtil.getInt(in));
			encosures.add(encosure);
		}
		alarmEncosure.setEncosures(encosures);
		
	}

	private void getAlarmEncosureByHeiLongJiang(ByteBuf in) {
		alarmEncosure=new AlarmEncosure();
		// Here the device id comes from getBCDDate, not from a GBK string. The identification
		// number is that device id followed by an 8-width BCD string, so setDeviceId must run
		// before this concatenation reads it.
		alarmEncosure.setDeviceId(CoderUtil.getBCDDate(in, 30));
		alarmEncosure.setIdentificationNo(alarmEncosure.getDeviceId()+CoderUtil.getBcdString(in, 8));
		alarmEncosure.setAlarmNumber(CoderUtil.getGBKString(in, 32));
		alarmEncosure.setType(CoderUtil.getByte(in));
		alarmEncosure.setEncosureSize(CoderUtil.getByte(in));
		Encosure encosure=null;
		List<Encosure> encosures=new ArrayList<Encosure>();
		for(int i=0;i<alarmEncosure.getEncosureSize();i++) {
			encosure=new Encosure();
			int fileNameLen=CoderUtil.getByte(in);
			encosure.setFileName(CoderUtil.getGBKString(in,fileNameLen));
			encosure.setFileSize(CoderUtil.getInt(in));
			encosures.add(encosure);		
		}
		alarmEncosure.setEncosures(encosures);
		
	}

	private void getAlarmEncosureByZhongWei(ByteBuf in) {
		alarmEncosure=new AlarmEncosure();
		// Layout for ZHONG_WEI_2019: a 10-width getBCDDate device id and a 21-width BCD
		// identification number.
		alarmEncosure.setDeviceId(CoderUtil.getBCDDate(in, 10));
		alarmEncosure.setIdentificationNo(CoderUtil.getBcdString(in, 21));
		alarmEncosure.setAlarmNumber(CoderUtil.getGBKString(in, 32));
		alarmEncosure.setType(CoderUtil.getByte(in));
		alarmEncosure.setEncosureSize(CoderUtil.getByte(in));
		Encosure encosure=null;
		List<Encosure> encosures=new ArrayList<Encosure>();
		for(int i=0;i<alarmEncosure.getEncosureSize();i++) {
			encosure=new Encosure();
			int fileNameLen=CoderUtil.getByte(in);
			encosure.setFileName(CoderUtil.getGBKString(in,fileNameLen));
			// Only this layout reads a file-type byte between the file name and the size. Dropping
			// or moving this read would shift every field that follows.
			encosure.setFileType(CoderUtil.getByte(in));
			encosure.setFileSize(CoderUtil.getInt(in));
			encosures.add(encosure);		}
		alarmEncosure.setEncosures(encosures);
		
	}
	/**
	 * Layout for SI_CHUAN_2019: records like the default layout, but with a 30-width GBK device id
	 * and a 39-width BCD identification number.
	 */
	private void getAlarmEncosureBySiChuan2019(ByteBuf in) {
		alarmEncosure=new AlarmEncosure();
		alarmEncosure.setDeviceId(CoderUtil.getGBKString(in,30));
		alarmEncosure.setIdentificationNo(CoderUtil.getBcdString(in, 39));
		alarmEncosure.setAlarmNumber(CoderUtil.getGBKString(in, 32));
		alarmEncosure.setType(CoderUtil.getByte(in));
		alarmEncosure.setEncosureSize(CoderUtil.getByte(in));
		Encosure encosure=null;
		List<Encosure> encosures=new ArrayList<>();
		for(int i=0;i<alarmEncosure.getEncosureSize();i++) {
			encosure=new Encosure();
			int fileNameLen=CoderUtil.getByte(in);
			encosure.setFileName(CoderUtil.getGBKString(in,fileNameLen));
			encosure.setFileSize(CoderUtil.getInt(in));
			encosures.add(encosure);
		}
		alarmEncosure.setEncosures(encosures);
		
	}

	/**
	 * Fallback layout for protocol types the constructor does not match: a 7-width GBK device id
	 * and a 16-width BCD identification number, with no file-type byte per record.
	 */
	private void getAlarmEncosure(ByteBuf in){
		alarmEncosure=new AlarmEncosure();
		alarmEncosure.setDeviceId(CoderUtil.getGBKString(in,7));
		alarmEncosure.setIdentificationNo(CoderUtil.getBcdString(in, 16));
		alarmEncosure.setAlarmNumber(CoderUtil.getGBKString(in, 32));
		alarmEncosure.setType(CoderUtil.getByte(in));
		alarmEncosure.setEncosureSize(CoderUtil.getByte(in));
		Encosure encosure=null;
		List<Encosure> encosures=new ArrayList<Encosure>();
		for(int i=0;i<alarmEncosure.getEncosureSize();i++) {
			encosure=new Encosure();
			int fileNameLen=CoderUtil.getByte(in);
			encosure.setFileName(CoderUtil.getGBKString(in,fileNameLen));
			encosure.setFileSize(CoderUtil.getInt(in));
			encosures.add(encosure);		
		}
		alarmEncosure.setEncosures(encosures);
	}
	@Override
	public T808MsgBody getBody() {
		return alarmEncosure;
	}

}
