/*
 * Builds a single F3ExecutorPool from four configured properties once Spring has injected them,
 * and returns that same instance to every caller of getF3ExecutorPool.
 */
package com.zw.protocol.server.start;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * F3ExecutorPool 线程池
 * 按平台配置创建线程池
 */
@Component
public class F3ExecutorPoolCom {

    @Value("${F3ExecutorPool.corePoolSize}")
    private int corePoolSize;
    @Value("${F3ExecutorPool.maximumPoolSize}")
    private int maximumPoolSize;
    @Value("${F3ExecutorPool.keepAliveTime}")
    private int keepAliveTime;
    @Value("${F3ExecutorPool.queueCapacity}")
    private int queueCapacity;

    private F3ExecutorPool f3ExecutorPool;

    @PostConstruct
    private void init() {
        // The pool is created here and not in a field initializer because the injected sizes are
        // set only after construction.
        f3ExecutorPool = new F3ExecutorPool(corePoolSize, maximumPoolSize, keepAliveTime, queueCapacity);
    }


    public F3ExecutorPool getF3ExecutorPool() {
        return f3ExecutorPool;
    }

}
