/*
 * Supplies one fixed pool of eight threads shared across the app, created on the first getInstance
 * call.
 */
package com.renlalio.syspool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdcThreadPool {

    // 线程池的固定线程数量
    private static int tPool_Size = 8;

    private static volatile ExecutorService tPool = null;
    
    public static ExecutorService getInstance(){
    	// The volatile read skips the lock once the pool exists; check_instance checks again under
    	// the lock, so two first callers racing get the same pool.
    	return tPool != null ? tPool : check_instance();  
    }
    
    private static synchronized ExecutorService check_instance(){
        if(tPool == null){            
        	tPool = Executors.newFixedThreadPool(tPool_Size);
        }
        return tPool;
    }
}
