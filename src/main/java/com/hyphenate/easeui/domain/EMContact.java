/*
 * Serializable contact holding a username and an optional nickname, which reads back as the
 * username until one is set.
 */
package com.hyphenate.easeui.domain;

import java.io.Serializable;

public class EMContact implements Serializable {
	protected String username;
	protected String nick;

	protected EMContact() {
	}

	public EMContact(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return username;
	}
	
	@Deprecated
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public void setNickname(String nickname) {
		this.nick = nickname;
	}
	
	public String getNick(){
		return getNickname();
	}
	
	public String getNickname(){
		// Both getNick and getNickname end here, so a null nick yields the username.
		return nick == null ? getUsername() : nick;
	}

    @Override
    public String toString() {
        return "<contact , username:"+this.username+">";
    }
}
