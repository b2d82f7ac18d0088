// Stand-in for the app's voice-base IRecordBehavior: the recording side a voice chat handler is made for.
package com.yy.hiyo.voice.base.offlinevoice;

public interface IRecordBehavior {
}
