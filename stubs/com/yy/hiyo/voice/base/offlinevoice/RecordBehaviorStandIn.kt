// Stand-in implementation of the app's IRecordBehavior: a recording side with nothing to record.
package com.yy.hiyo.voice.base.offlinevoice

class RecordBehaviorStandIn : IRecordBehavior
