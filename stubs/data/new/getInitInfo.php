{
  "VersionLink": "http://127.0.0.1:8470/version.html",
  "AdLaunch": "on",
  "PackageWastap": "com.whatsapp",
  "AdBackClickState": "on",
  "MaxRandom": 10
}
