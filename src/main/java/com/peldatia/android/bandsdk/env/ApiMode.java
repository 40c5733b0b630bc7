package com.peldatia.android.bandsdk.env;

/**
 *
 * Band와 통신 할 서버 종류
 */
public enum ApiMode {
    /**
     * 실 서버
     */
    REAL,
    /**
     * 스테이지 서버
     */
    STAGE,
    /**
     * 테스트 서버
     */
    TEST,
    /**
     * 개발 서버
     */
    DEV

}
