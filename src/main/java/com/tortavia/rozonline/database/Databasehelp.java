/*
 * Mutable holder for one row of the package table handled by SQLitehalper: the offer id, the
 * package name, integer status flags and a type, all through getters and setters with no logic.
 * SQLitehalper's readers never call setInstall or setOpen, so the isInstall and isOpen fields they
 * return stay false.
 */
package com.tortavia.rozonline.database;

public class Databasehelp
{

    int offerId;
    String packageName;
    /**
     * getDataFromDB fills these from columns by position: installstatus from 3, isapi from 4,
     * groupId from 5 and isUninstall from 6.
     */
    int installstatus, isapi, groupId, isUninstall;
    boolean isInstall, isOpen;
    /**
     * Read from column 8. SQLitehalper's display queries select type 1 for offer rows and type 3
     * for rows from addOtherData.
     */
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsUninstall() {
        return isUninstall;
    }

    public void setIsUninstall(int isUninstall) {
        this.isUninstall = isUninstall;
    }

    public int getInstallstatus() {
        return installstatus;
    }

    public void setInstallstatus(int installstatus) {
        this.installstatus = installstatus;
    }

    public int getIsapi() {
        return isapi;
    }

    public void setIsapi(int isapi) {
        this.isapi = isapi;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
