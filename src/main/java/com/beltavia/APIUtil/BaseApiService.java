package com.beltavia.APIUtil;

/**
 * Api Configuration
 */
public interface BaseApiService {

}
