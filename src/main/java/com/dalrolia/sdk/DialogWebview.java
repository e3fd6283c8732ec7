/*
 * Only declares OpenIDListener, whose loginGGFinished receives an auth code.
 */
package com.dalrolia.sdk;

/** Holds the callback of a web login; DialogMain keeps one for Google. */
public class DialogWebview {
	public interface OpenIDListener {
		void loginGGFinished(String authCode);
	}
}
