/*
 * Common read-only view of a reply shown in a communication column.
 */
package com.evvirio.bpm.form.model;

/**
 * 联系函中响应内容的公用接口
 */
public interface CommunicationResponse {
    String getUserName() ;

    String getDate() ;

    String getPhoto();

    String getStatus();

    String getSubject() ;

    CommInvition getInvition() ;
}
