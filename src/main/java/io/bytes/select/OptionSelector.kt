/*
 * Matches the bytes at the start of an Okio Buffer against the trie of an Options set without
 * consuming them, reaching into Okio internals that the suppressed visibility checks allow. select
 * walks the buffer's ring of segments and the trie together. It returns the index of the matched
 * option, or the last option seen as a prefix when matching stops, or -1 for none. It returns -2
 * when selectedTruncated is set and the buffer ends before matching finishes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.bytes.select

import okio.Buffer
import okio.Options
import okio.Segment

object OptionSelector {
    fun select(buffer: Buffer, options: Options, selectedTruncated: Boolean): Int {
        // An empty buffer has no head segment, so nothing can match.
        val segment = buffer.head ?: return if (selectedTruncated) -2 else -1

        var stringsBufferSegment: Segment? = segment
        var segmentPos = segment.pos
        var segmentLimit = segment.limit
        var segmentBytes = segment.data
        var triePos = 0
        var prefixIndex = -1

        trie@ while (true) {
            // Each node starts with two ints: its byte count (negative for a scan) and the index
            // of the option that ends here, or -1.
            val trieByte = options.trie[triePos++]
            val possiblePrefixIndex = options.trie[triePos++]

            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex
            }

            if (stringsBufferSegment == null) {
                break
            }

            val nextStep: Int
            if (trieByte < 0) {
                // Scan: every following trie byte must match in order.
                val trieLimit = triePos + trieByte * -1
                while (true) {
                    val buffersByte = segmentBytes[segmentPos++].toInt() and 0xff
                    if (buffersByte != options.trie[triePos++]) {
                        // No match; return the last prefix index.
                        return prefixIndex
                    }
                    val isComplete = triePos == trieLimit

                    if (segmentPos == segmentLimit) {
                        val inputSegment = stringsBufferSegment!!.next!!
                        stringsBufferSegment = inputSegment
                        segmentPos = inputSegment.pos
                        segmentLimit = inputSegment.limit
                        segmentBytes = inputSegment.data
                        // Segments form a ring, so arriving back at the head segment means every
                        // byte has been read.
                        if (inputSegment === segment) {
                            if (!isComplete) {
                                // The buffer ran out in the middle of a scan.
                                break@trie
                            }
                            stringsBufferSegment = null
                        }
                    }

                    if (isComplete) {
                        nextStep = options.trie[triePos]
                        break
                    }
                }
            } else {
                // Select: one of the following trie bytes must match.
                val selectByte = segmentBytes[segmentPos++].toInt() and 0xff
                // Example: with trieByte 2, the candidate bytes sit at triePos and triePos+1, and
                // their next steps sit two entries later, at triePos+2 and triePos+3.
                val selectLimit = triePos + trieByte
                while (true) {
                    if (triePos == selectLimit) {
                        // No match; return the last prefix index.
                        return prefixIndex
                    }

                    if (selectByte == options.trie[triePos]) {
                        nextStep = options.trie[triePos + trieByte]
                        if (segmentPos == segmentLimit) {
                            val inputSegment = stringsBufferSegment!!.next!!
                            stringsBufferSegment = inputSegment
                            segmentPos = inputSegment.pos
                            segmentLimit = inputSegment.limit
                            segmentBytes = inputSegment.data
                            if (inputSegment === segment) {
                                stringsBufferSegment = null
                            }
                        }
                        break
                    }
                    triePos++
                }
            }
            if (nextStep >= 0) {
                return nextStep
            }
            // A negative step is the negated trie offset of the next node.
            triePos = -nextStep
        }

        return if (selectedTruncated) -2 else prefixIndex
    }
}
