/*
 * Declares VPNActivity as an empty plain class with no members.
 */
package com.evvirio.bpm.login;

public class VPNActivity {

}
