/*
 * Exposes the inherited HTTP_URL value through a public method.
 */
package com.lansano.wuxi;

/**
 * 返回服务器地址
 */
class GetPost extends BaseActivity{
    public String Getpost(){
            return  HTTP_URL;
    }
}
