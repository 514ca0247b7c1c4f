/*
 * Uploads an in-memory byte array to FastDFS through the injected storage client, logs the group
 * and full path it is stored under, and returns that full path.
 */
package com.zw.protocol.util;

import com.github.tobato.fastdfs.domain.fdfs.StorePath;
import com.github.tobato.fastdfs.service.FastFileStorageClient;

import java.io.ByteArrayInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FastdfsClient {

    private static final Logger logger = LoggerFactory.getLogger(FastdfsClient.class);

    @Autowired
    private FastFileStorageClient fastFileStorageClient;

    /**
     * threadName and fileName are used only in the log line, not in the upload call.
     */
    public String uploadFile(String threadName, String fileName, byte[] bytes, long fileSize, String extension) {

        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            // The caller's fileSize, not bytes.length, is passed as the stream length.
            StorePath storePath = fastFileStorageClient.uploadFile(byteArrayInputStream, fileSize, extension, null);
            logger.info("{}-文件名:{},文件大小:{},上传分组:{},完整地址:{}", threadName, fileName, fileSize, storePath.getGroup(), storePath.getFullPath());
            return storePath.getFullPath();
        } catch (Exception ex) {
            logger.error("文件上传异常", ex);
            return "";
        }
    }

}
