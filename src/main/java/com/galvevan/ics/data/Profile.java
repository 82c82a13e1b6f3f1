/*
 * A plain holder that Gson fills from JSON and writes back by field name, so renaming a field
 * changes the key that is stored and parsed.
 */
package com.galvevan.ics.data;

// The member's profile as the server's JSON names its fields.
public class Profile {
    public String Email;
    public int CityId;
    public String PhoneCode;
    public String FBUrl;
    public String Number;
    public String FullName;
    /**
     * Repository.saveUser also copies this value into TinyDB under Constants.idUser, as text.
     */
    public int MemberID;
    public String Gender;
    public String ImageName;
    public String DateOfBirth;
    public int BoardId;
    public int MediumId;
    public int SourceID;
    public int MemberTypeID;

    /**
     * Arguments must come in this order. Several neighbouring parameters share a type, so
     * swapping, say, fbUrl and number still compiles.
     */
    public Profile(String email, int cityId, String phoneCode, String fbUrl, String number, String fullName, int memberID,
                   String gender, String imageName, String dateOfBirth, int boardId, int mediumId, int sourceID, int memberTypeID) {
        Email = email;
        CityId = cityId;
        PhoneCode = phoneCode;
        FBUrl = fbUrl;
        Number = number;
        FullName = fullName;
        MemberID = memberID;
        Gender = gender;
        ImageName = imageName;
        DateOfBirth = dateOfBirth;
        BoardId = boardId;
        MediumId = mediumId;
        SourceID = sourceID;
        MemberTypeID = memberTypeID;
    }

    /**
     * The getters cover only some fields. Other code reads and writes the public fields directly,
     * such as ImageName and MemberID on StaticData.userProfile.
     */
    public String getFBUrl() { return FBUrl; }

    public String getFullName() { return FullName; }

    public String getEmail() { return Email; }

    public String getImageName() { return ImageName; }

    public String getPhoneCode() { return PhoneCode; }

    public String getNumber() { return Number; }

    public int getCityId() { return CityId; }
}
