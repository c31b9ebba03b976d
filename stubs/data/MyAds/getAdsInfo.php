{
  "AlertDialogShow": true,
  "MaxAds": 2,
  "AdsID_1": "org.example.housead.one",
  "AdsID_2": "org.example.housead.two"
}
