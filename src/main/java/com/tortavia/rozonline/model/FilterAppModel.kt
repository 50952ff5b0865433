/*
 * Groups three nullable lists of package entries with a keyword flag, a status and two messages,
 * all starting as null.
 */
package com.tortavia.rozonline.model

import java.util.ArrayList

class FilterAppModel {
     var adAppWithKeywords:ArrayList<AdAppWithKeyword>? = null
     var adAppInstallByUsers:ArrayList<AdAppInstallByUser>? = null
     var adAppInstallPackages:ArrayList<AdAppInstallPackages>? = null
     var isKeyword:Boolean?=null
     var status:Boolean?=null
     var message:String?=null
     var messageHindi:String?=null
    /**
     * Each instance needs an enclosing FilterAppModel and pairs a package name with one keyword
     * string.
     */
    inner class AdAppWithKeyword {
         var packageName:String?=null
         var packageKeyWord:String?=null
    }
    inner class AdAppInstallByUser{
        var packageName:String?=null
    }
    inner class AdAppInstallPackages{
        var installPackage:String?=null
    }
}
