// Stand-in for the outside MRAID renderer's click callback (that renderer can't be had here).
package clicks

interface ClickCallback
