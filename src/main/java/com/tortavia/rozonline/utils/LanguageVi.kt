/*
 * Holds message strings in pairs: an English value, then a Hindi one named the same plus H.
 * Placeholders such as %1\$d are positional integer arguments for String.format. Each pair must
 * keep the same numbered slots, even where the Hindi sentence places them in a different order.
 */
package com.tortavia.rozonline.utils

object LanguageVi {
     val btn_ok="Okay"
     val btn_okH="ओके"
     val not_completetask_msg="You erned only %1\$d coins because %2\$d seconds has not been completed. Next time don't come back before %3\$d seconds."
     val not_completetask_msgH="आपने केवल %1\$d कोइन्स कमाए क्योंकि %2\$d सेकंड पूरे नहीं हुए हैं। अगली बार %3\$d सेकंड से पहले वापस न आएं।"
     val internet_conn_msg="Please check your Internet connection!!"
     val internet_conn_msgH="कृपया अपने इंटरनेट कनेक्शन की जाँच करें!!"
     val coins_credit_msg="%1\$d coins have been credited in your wallet."
     val coins_credit_msgH="आपने %1\$d सिक्के कमाए।"
     val error="This offer is not being opened due to technical reason. Please try again."
     val errorH="तकनीकी कारणों से यह ऑफर नहीं खुल रहा है। कृपया पुन: प्रयास करें।"
     /**
      * Takes three integers: the total, the amount after installing and opening, and the extra
      * amount for keeping the app two days.
      */
     val visit_textmain2="Install below app to ern %1\$d coins [ %2\$d coins after you install and open this app and %3\$d coins after 2 days if you keep this app installed ]"
     val visit_textmain2H=" %1\$d कोइन्स कमाने के लिए नीचे दिए गए ऐप को इंस्टॉल करें। [ एप इंस्टॉल के तुरंत बाद आपको %2\$d कोइंस मिलेंगे. अगर आप इस एप को २ दिन तक इनस्टॉल रखेंगे तो आपको अतिरिक्त %3\$d कोइंस मिलेंगे। ] "

}
