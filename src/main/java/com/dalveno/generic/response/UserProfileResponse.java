/*
 * Profile answer whose data is a UserDTO, which HomeActivity passes to UserUtils.saveUser.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.UserDTO;

public class UserProfileResponse extends BaseResponse {

    private UserDTO data;

    public UserDTO getData() {
        return data;
    }
}
