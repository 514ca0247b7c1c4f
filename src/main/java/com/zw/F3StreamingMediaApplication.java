/*
 * Boots the Spring application with the FastDFS client configuration imported, scheduled tasks
 * enabled and components scanned under com.zw.
 */
package com.zw;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;
import com.github.tobato.fastdfs.FdfsClientConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

@Import(FdfsClientConfig.class)
@SpringBootApplication
@EnableScheduling
@ComponentScan(basePackages = {"com.zw.**.**"})
public class F3StreamingMediaApplication {

    public static void main(String[] args) {
        // The fastjson2 defaults are set before the context starts, so JSON read or written with
        // them maps byte arrays to and from Base64 strings.
        JSON.config(JSONReader.Feature.Base64StringAsByteArray);
        JSON.config(JSONWriter.Feature.WriteByteArrayAsBase64);

        SpringApplication.run(F3StreamingMediaApplication.class, args);
    }

}
