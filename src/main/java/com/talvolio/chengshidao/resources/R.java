package com.talvolio.chengshidao.resources;

/**
 * 资源引用类
 */
public final class R {
    private R() {}

    public static final class xml {
        private xml() {}
        
        /**
         * 网络安全配置资源ID - 对应 res/xml/network_security_config.xml
         */
        public static final int network_security_config = 0x7f0f0000; 
    }
}
