/*
 * A chat user whose name is lowercased before reaching the base user.
 */
package com.star.chatuidemo.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        super(username.toLowerCase());

	}

}
